/*
 * Empty class with no fields or methods; it does nothing.
 */
package com.nordedor.webchat;

public class UserInfoDatabase {
}

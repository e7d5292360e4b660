package com.nordedor.webchat;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.nordedor.webchat.permission.C2D_MESSAGE";
    }
}

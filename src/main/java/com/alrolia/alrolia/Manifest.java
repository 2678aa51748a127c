package com.alrolia.alrolia;

public final class Manifest {
    public static final class permission {
        @SuppressWarnings("unused")
        public static final String C2D_MESSAGE = "com.alrolia.alrolia.permission.C2D_MESSAGE";
    }
}

package com.sylanix.apps.tamil;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sylanix.apps.tamil.stories.permission.C2D_MESSAGE";
    }
}

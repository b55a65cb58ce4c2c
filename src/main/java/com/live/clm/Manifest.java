package com.live.clm;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the manifest's permission declaration; change it there rather than here.
         */
        public static final String MESSAGE="org.agoo.android.permission.MESSAGE";
    }
}

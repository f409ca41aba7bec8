/*
 * Result codes passed as the second argument of the security module's onUpdate, grouped by
 * operation, each group taking its own run of ten values. PASS and FAIL come from a finished task,
 * while the INVALID codes are reported before any task runs.
 */
package com.zalrirel.android.ble.module.security;

public class Result {
    /**
     * NEED_CREATE_PASSWORD wins over NEED_VERIFY_PASSWORD when the task reports both; PASS means
     * neither is needed.
     */
    public static class CheckPassword {
        public static final int PASS = 1001300;
        public static final int NEED_CREATE_PASSWORD = 1001301;
        public static final int NEED_VERIFY_PASSWORD = 1001302;
        public static final int FAIL = 1001303;
    }

    public static class CreatePassword {
        public static final int PASS = 1001310;
        public static final int FAIL = 1001311;
        public static final int FAIL_PARTIALLY = 1001312;
        public static final int INVALID_PASSWORD = 1001313;
    }

    public static class ChangePassword {
        public static final int PASS = 1001320;
        public static final int FAIL = 1001321;
        public static final int FAIL_PARTIALLY = 1001322;
        public static final int INVALID_CURRENT_PASSWORD = 1001323;
        public static final int INVALID_NEW_PASSWORD = 1001324;
        public static final int CURRENT_PASSWORD_WRONG = 1001325;
    }

    /**
     * Only a null password is INVALID here; no length check is made before the task runs.
     */
    public static class VerifyPassword {
        public static final int PASS = 1001330;
        public static final int FAIL = 1001331;
        public static final int INVALID_PASSWORD = 1001332;
        public static final int CURRENT_PASSWORD_WRONG = 1001333;
    }

    /**
     * A PASS result carries the read name as the update's data.
     */
    public static class QueryName {
        public static final int PASS = 1001340;
        public static final int FAIL = 1001341;
    }

    public static class ChangeName {
        public static final int PASS = 1001350;
        public static final int FAIL = 1001351;
        public static final int INVALID_NAME = 1001352;
    }

    public static class QueryEngineerMode {
        public static final int PASS = 1001360;
        public static final int FAIL = 1001361;
    }

    public static class CloseEngineerMode {
        public static final int PASS = 1001370;
        public static final int FAIL = 1001371;
    }
}

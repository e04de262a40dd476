/*
 * Six constants only; their ordinals run from 0 to 5 in declaration order.
 */
package android.mtp;

/**
 * The CUS (updater app) operations that MtpDSUCusInterface maps the MTP operation codes to.
 */
enum MtpDSUCusOpcode {
    CHECK_STATUS,
    GET_RESULT,
    APPLY_UPLOAD,
    COPYPACKAGE_FAIL,
    TRIGGER_UPGRADE,
    IN_CALL_CANCEL
}

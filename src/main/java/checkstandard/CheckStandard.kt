package checkstandard

/**
 * The check (cheque) standards that [check.CheckRecognizer] can read and that the check screen may
 * accept. [USA]: the E-13B code line of ANSI X9.13 (routing number between transit symbols, with
 * the ABA checksum; account and check number in the on-us fields; amount between amount symbols).
 */
enum class CheckStandard {
    /**
     * This is the only constant, so any set of accepted standards holds at most this one.
     */
    USA,
}

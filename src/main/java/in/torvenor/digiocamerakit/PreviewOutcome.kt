package `in`.torvenor.digiocamerakit

/**
 * Internal set of three possible outcomes of a preview step.
 */
internal enum class PreviewOutcome {
    SUBMIT,
    RETAKE,
    CANCEL
}

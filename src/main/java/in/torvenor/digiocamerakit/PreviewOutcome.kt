/*
 * Enumerates the three outcomes a preview can report: submit, retake, cancel.
 */
package `in`.torvenor.digiocamerakit

enum class PreviewOutcome {
    SUBMIT,
    RETAKE,
    CANCEL
}

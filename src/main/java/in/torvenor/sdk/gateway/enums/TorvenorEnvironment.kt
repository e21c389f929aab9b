package `in`.torvenor.sdk.gateway.enums

/**
 * The three environments, from development through sandbox to production.
 */
enum class TorvenorEnvironment {
    DEVELOPMENT,
    SANDBOX,
    PRODUCTION
}

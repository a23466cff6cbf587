package errors

/** An error carried back to the app in a result status. */
class ErrorMessage(message: String) : Exception(message)

package app.api

import app.result.CodedException

/**
 * A Bravaro error code with its text; being a CodedException, UseCase maps it by code.
 */
class ApiException2(code: Int, message: String) : CodedException(code, message)

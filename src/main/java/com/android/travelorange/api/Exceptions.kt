package com.android.travelorange.api

/** The backend answered with a non-zero err; the message is that code. */
class UnexpectedCodeException(message: String) : Exception(message)

class ParseErrorException(message: String = "") : Exception(message)

class ExpiredSessionException(message: String = "") : Exception(message)

class SDKException(message: String = "") : Exception(message)

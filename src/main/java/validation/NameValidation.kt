package validation

/** A name the server takes: no leading or trailing blanks, none of the characters " { } \ and no line breaks. */
fun String.isValid(): Boolean = this == trim() && none { it in "\"{}\\\n\r" }

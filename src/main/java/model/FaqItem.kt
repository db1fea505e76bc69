package model

import java.io.Serializable

/** One FAQ entry: a question and its answer. */
data class FaqItem(
    val question: String,
    val answer: String
) : Serializable

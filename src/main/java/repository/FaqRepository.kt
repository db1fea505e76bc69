package repository

import android.content.Context
import br.rastreasul.rastreasul.R
import model.FaqItem

/**
 * The FAQ entries, read from the app's resources: the n-th question pairs with the n-th answer and
 * is keyed by n. Null when the two lists differ in length.
 */
class FaqRepository private constructor(private val context: Context) {

    fun getFaq(): Map<Int, FaqItem>? {
        val questions = context.resources.getStringArray(R.array.faq_questions)
        val answers = context.resources.getStringArray(R.array.faq_answers)
        if (questions.size != answers.size) return null
        return questions.indices.associateWith { FaqItem(questions[it], answers[it]) }
    }

    companion object {
        @Volatile
        private var instance: FaqRepository? = null

        fun getInstance(context: Context): FaqRepository =
            instance ?: synchronized(this) {
                instance ?: FaqRepository(context.applicationContext).also { instance = it }
            }
    }
}

package faq.ui

import model.FaqItem

/**
 * FaqListPresenter calls showFaq from the main dispatcher, with items keyed by Int.
 */
interface FaqView {
    /**
     * Отображает FAQ на экране.
     *
     * @param faq FAQ
     */
    fun showFaq(faq: Map<Int, FaqItem>)
}

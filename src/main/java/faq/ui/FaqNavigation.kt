package faq.ui

/**
 * Callbacks for closing the FAQ screen and selecting an item in its list.
 */
interface FaqNavigation {
    /**
     * Вызывается при закрытии экрана.
     */
    fun onClose()

    /**
     * Вызывается при выборе пункта в списке FAQ.
     *
     * @param position Позиция выбранного пункта
     */
    fun onItemSelected(position: Int)
}

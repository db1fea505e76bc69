/*
 * Shows the FAQ list screen: onCreateView inflates the binding and makes the close button finish
 * the hosting activity, then onViewCreated schedules the keyboard to hide 50 ms later. The delayed
 * hide is posted through the fragment's view, and any error while hiding is printed and swallowed.
 */
package faq.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import faq.databinding.FaqListBinding

class FaqListFragment : Fragment() {

    /**
     * Set only in onCreateView; reading it before that throws.
     */
    private lateinit var binding: FaqListBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hideKeyboardDelayed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = FaqListBinding.inflate(inflater, container, false)
        binding.closeButton.setOnClickListener { closeScreen(it) }
        return binding.root
    }

    /**
     * Закрывает экран FAQ.
     *
     * @param view Вью для нажатия
     */
    private fun closeScreen(view: View) {
        activity?.finish()
    }

    /**
     * Скрывает клавиатуру через 50 мс.
     */
    private fun hideKeyboardDelayed() {
        // If the view is already gone, nothing is scheduled.
        view?.postDelayed({ hideKeyboard() }, 50L)
    }

    /**
     * Безопасно скрывает клавиатуру на экране.
     */
    private fun hideKeyboard() {
        try {
            val inputManager =
                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            inputManager.hideSoftInputFromWindow(view?.windowToken, 0)
        } catch (e: Exception) {
            // Ошибку не пробрасываем, только печатаем
            e.printStackTrace()
        }
    }
}

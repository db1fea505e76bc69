/*
 * Compose UI for user messages: a clickable list row with head, time, a two-line body preview and
 * an optional divider, and a full view of the whole message, both styled from ThemeColors.current
 * and Dimens.
 */
package app.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import app.ui.theme.Dimens
import app.ui.theme.ThemeColors
import app.ui.theme.Typography

/** A row of the user message list: head (bold while unread), time and body; a tap opens it. */
@Composable
fun UserMessageItem(
    head: String,
    time: String,
    body: String,
    showDivider: Boolean,
    isRead: Boolean,
    onClick: () -> Unit
) {
    // The click handler covers the whole padded, full-width column, so a tap anywhere in the row
    // opens the message.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.pagePadding, vertical = Dimens.pageVerticalPadding)
    ) {
        // Only the weight depends on isRead, so read and unread rows keep the same size and style.
        Text(
            text = head,
            style = Typography.titleSmall,
            fontWeight = if (isRead) FontWeight.Normal else FontWeight.Bold,
            color = ThemeColors.current.textPrimary
        )
        Text(text = time, style = Typography.bodySmall, color = ThemeColors.current.textSecondary)
        // Long bodies are cut to two lines here; userMessage shows them whole.
        Text(text = body, maxLines = 2, color = ThemeColors.current.textSecondary)
    }
    // The divider is emitted after the Column, so it sits below the padding and outside the
    // clickable area.
    if (showDivider) {
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.dividerHeight)
                .background(ThemeColors.current.divider)
        )
    }
}

/** A user message in full: head, time and body. */
@Composable
fun userMessage(head: String, time: String, body: String) {
    Column(modifier = Modifier.padding(horizontal = Dimens.pagePadding, vertical = Dimens.pageVerticalPadding)) {
        Text(text = head, style = Typography.titleSmall, color = ThemeColors.current.textPrimary)
        Text(text = time, color = ThemeColors.current.textSecondary)
        Spacer(modifier = Modifier.height(Dimens.pageVerticalPadding))
        Text(text = body, style = Typography.bodyLarge, color = ThemeColors.current.textPrimary)
    }
}

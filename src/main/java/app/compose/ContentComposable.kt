/*
 * Composable wrapper that hands the retry flag and retry handler straight to Content.
 */
package app.compose

import androidx.compose.runtime.Composable
import app.common.Content

@Composable
fun ContentComposable(retryOffered: Boolean, onRetry: () -> Unit) = Content(retryOffered, onRetry)

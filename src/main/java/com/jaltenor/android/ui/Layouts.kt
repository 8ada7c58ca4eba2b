/*
 * Wraps composable content in the app theme on a window-filling surface, and gives phone and
 * tablet entry points to the same screen.
 */
package com.jaltenor.android.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.JalteNorTheme.JalteNorTheme
import app.ui.MainScreen
import app.ui.VpnViewModel

/** The app's theme and a full-screen surface around content. */
@Composable
fun JalteNorMesh(content: @Composable () -> Unit) {
    JalteNorTheme {
        Surface(modifier = Modifier.fillMaxSize(), content = content)
    }
}

/**
 * Both layouts render MainScreen; only the wide flag differs.
 */
@Composable
fun PhoneLayout(viewModel: VpnViewModel) = MainScreen(viewModel, wide = false)

@Composable
fun TabletLayout(viewModel: VpnViewModel) = MainScreen(viewModel, wide = true)

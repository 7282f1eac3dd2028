/*
 * Runs a three-page onboarding flow built on a horizontal pager with one button under the page
 * title. The pager state is shared by the button's label, its click action and the pager itself,
 * so a swipe or a tap on the button keeps all three in step. The button calls onDone only from the
 * last page.
 */
package com.brinoto.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brinoto.app.ui.theme.TruckColors

import kotlinx.coroutines.launch

/** 3-screen onboarding. */
@Composable
fun OnboardingScreen(onDone: () -> Unit) {
    val pages = listOf(
        "Truck-aware routing",
        "Convoy mode + PTT",
        "Offline maps",
    )
    // The page count is read through a lambda from pages, giving indices 0 to 2, so lastIndex is
    // 2.
    val pagerState = rememberPagerState(pageCount = { pages.size })
    // The scope is needed because animateScrollToPage suspends and onClick is not a coroutine.
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(TruckColors.bg)
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        PagerSlot(pagerState.currentPage, pages)
        Spacer(Modifier.height(16.dp))
        // From page 1, 1 < 2, so the button scrolls to page 2. On page 2 the check fails and
        // onDone runs instead of scrolling past the end.
        Button(onClick = {
            if (pagerState.currentPage < pages.lastIndex) {
                scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
            } else {
                onDone()
            }
        }) { Text(if (pagerState.currentPage < pages.lastIndex) "NEXT" else "GET STARTED") }

        HorizontalPager(state = pagerState) { page ->
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(pages[page], color = TruckColors.text, style = MaterialTheme.typography.titleLarge)
            }
        }
    }
}

@Composable
private fun ColumnScope.PagerSlot(current: Int, pages: List<String>) {
    // Placeholder; renders nothing.
}

/*
 * Builds the navigation host, which starts at the Nav screen and routes by Dest strings. Screens
 * never hold the controller; they navigate only through the callbacks passed here.
 */
package com.brinoto.app.nav

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.brinoto.app.ui.screens.DriverToolsScreen
import com.brinoto.app.ui.screens.FirstRunScreen
import com.brinoto.app.ui.screens.NavScreen
import com.brinoto.app.ui.screens.OnboardingScreen
import com.brinoto.app.ui.screens.SettingsScreen

@Composable
fun BrinoToGraph() {
  // Remembered, so recomposition keeps the same controller and back stack.
  val nav = rememberNavController()
  NavHost(navController = nav, startDestination = Dest.Nav) {
    composable(Dest.Onboarding) { OnboardingScreen(onDone = { nav.navigate(Dest.FirstRun) }) }
    composable(Dest.FirstRun) { FirstRunScreen(onDone = { nav.navigate(Dest.Nav) }) }
    composable(Dest.Nav) {
      NavScreen(onOpenSettings = { nav.navigate(Dest.Settings) }, onOpenDriverTools = { nav.navigate(Dest.DriverTools) })
    }
    // Popping the stack returns to the screen that navigated here, which in this graph is Nav.
    composable(Dest.Settings) { SettingsScreen(onBack = { nav.popBackStack() }) }
    composable(Dest.DriverTools) { DriverToolsScreen(onBack = { nav.popBackStack() }) }
  }
}

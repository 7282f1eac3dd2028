/*
 * Route strings that the graph registers and navigates by. Each must be unique.
 */
package com.brinoto.app.nav

object Dest {
  const val Onboarding = "onboarding"
  const val FirstRun = "first_run"
  const val Nav = "nav"
  const val Settings = "settings"
  const val DriverTools = "driver_tools"
}

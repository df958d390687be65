package net.selravex.bins.plugins

import com.getcapacitor.*
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin class SetupPlugin : Plugin()
@CapacitorPlugin class StartupLoggerPlugin : Plugin()
@CapacitorPlugin class SentryPlugin : Plugin()
@CapacitorPlugin class UpgradePlugin : Plugin()
@CapacitorPlugin class DownloadPlugin : Plugin()
@CapacitorPlugin class DomainPlugin : Plugin()
@CapacitorPlugin class NetworkInfoPlugin : Plugin()

@CapacitorPlugin class SharkBrowserPlugin : Plugin()

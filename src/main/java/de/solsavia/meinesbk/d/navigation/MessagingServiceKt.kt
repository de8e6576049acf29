package de.solsavia.meinesbk.d.navigation

import com.google.firebase.messaging.FirebaseMessagingService
import de.solsavia.meinesbk.MeineSBKApplication

/**
 * Obtain the cast [MeineSBKApplication] instance or null if it isn't.
 */
val FirebaseMessagingService.sbkApplication: MeineSBKApplication?
    get() = application as? MeineSBKApplication

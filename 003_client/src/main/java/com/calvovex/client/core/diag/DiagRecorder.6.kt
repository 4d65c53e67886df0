/*
 * Holds a Context, an account store, a services repository and collectors as private constructor
 * properties, and declares no other members.
 */
package com.calvovex.client.core.diag

import android.content.Context
import com.calvovex.client.core.session.ServicesRepository
import com.calvovex.client.core.storage.AccountStore

class DiagRecorder(
    private val ctx: Context,
    private val store: AccountStore,
    private val services: ServicesRepository,
    private val collectors: Collectors,
) {
}

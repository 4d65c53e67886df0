package com.calvovex.client.feature.config.data

import com.calvovex.client.AppGraph
import com.calvovex.client.core.engine.ConnectTarget
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ConfigRepository internal constructor(
    private val graph: AppGraph,
    private val _prefs: MutableStateFlow<ConfigPrefs>,
) {
 /**
  * Blocked targets are dropped; if none remain, nothing is marked or persisted. Each remaining id
  * shows as Testing under "svc:<id>", and latency is persisted only after every probe finishes.
  */
 suspend fun testServices(all:List<String>){ val ids=all.filterNot{graph.engine.testBlocked(ConnectTarget.Service(it))}
    if(ids.isEmpty())return; ids.forEach{setLatency("svc:$it",Latency.Testing)}; coroutineScope{probeServices(ids)}; persistLatency() }
    // The service ids are read before the three tests are launched; the last launched job is returned.
    suspend fun testEverything():Job=coroutineScope{ val services=graph.services.services.value.orEmpty().map{it.id}
        launch{testServices(services)}; launch{refreshLatency()}; launch{pollConnections()} }
    /**
     * Every setter goes through here, so each change replaces the whole prefs value and is saved.
     */
    private suspend fun updatePrefs(f:(ConfigPrefs)->ConfigPrefs){_prefs.value=f(_prefs.value);savePrefs()}
    fun toggleSort()=scope.launch{updatePrefs{it.copy(sortByLatency=!it.sortByLatency)}}
    /**
     * Adds the key when absent, removes it when present.
     */
    fun toggleCollapsed(key:String)=scope.launch{updatePrefs{p->p.copy(collapsed=if(key in p.collapsed)p.collapsed-key else p.collapsed+key)}}
    fun toggleExpanded(key:String)=scope.launch{updatePrefs{p->p.copy(expanded=if(key in p.expanded)p.expanded-key else p.expanded+key)}}
    suspend fun setUdpTested(nodeId:String,ok:Boolean){updatePrefs{it.copy(udpTested=it.udpTested+(nodeId to ok))}}
    /** Persists the last-observed clipboard hash through the shared updatePrefs path. */
    suspend fun setClipHash(hash:Int){updatePrefs{it.copy(lastClipHash=hash)}}
    // Entries are stored as "serviceId|ip".
    suspend fun markWhitelistAdded(serviceId:String,ip:String)=
        updatePrefs{it.copy(whitelistAdded=(it.whitelistAdded+"$serviceId|$ip").distinct())}
    fun whitelistAdded(serviceId:String,ip:String):Boolean="$serviceId|$ip"in _prefs.value.whitelistAdded
    /**
     * Local records count even when no cached detail exists.
     */
    fun whitelistHas(serviceId:String,ip:String):Boolean=whitelistAdded(serviceId,ip)||
        (graph.services.cachedDetail(serviceId)?.whitelist?.ips?.contains(ip)==true)
    /**
     * Null when no detail is cached or it has no whitelist.
     */
    fun whitelistUrl(serviceId:String):String?=graph.services.cachedDetail(serviceId)?.whitelist?.manageUrl
}

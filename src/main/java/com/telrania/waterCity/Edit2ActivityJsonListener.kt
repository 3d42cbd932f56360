/*
 * Wraps a function as a JsonListener, so onJsonFetched forwards the fetched JSON object to it
 * unchanged.
 */
package com.telrania.waterCity

import com.telrania.waterCity.interfaces.JsonListener
import org.json.JSONObject

internal class Edit2ActivityJsonListener(private val function: (JSONObject) -> Unit) :
    JsonListener {
    override fun onJsonFetched(json: JSONObject) {
        function(json)
    }
}

/*
 * Shows every adapter in PartnerRegistry.adapters in a full-screen ListView, one row per adapter
 * with its name and a one-word status. onCreate builds the ListView in code and attaches a
 * PartnerStatusAdapter, which reuses or inflates a PartnerItemBinding row for each position.
 */
package com.ixdatra.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.ixdatra.core.databinding.PartnerItemBinding
import com.ixdatra.partners.PartnerAdapter
import com.ixdatra.partners.PartnerRegistry

class AdaptersActivity : Activity() {

    /**
     * Resource id 0 is passed because getView builds every row through view binding and never uses
     * ArrayAdapter's default layout.
     */
    private class PartnerStatusAdapter(context: Context) :
        ArrayAdapter<PartnerAdapter>(context, 0, PartnerRegistry.adapters) {

        /**
         * Created on the first getView call, from the context this adapter was built with.
         */
        private val inflater by lazy {
            createInflater(context)
        }

        private fun createInflater(context: Context): LayoutInflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = requireNotNull(getItem(position))
            // A recycled convertView is rebound instead of inflated again; inflating with
            // attachToRoot false leaves adding the row to the ListView.
            val binding = convertView
                ?.let { PartnerItemBinding.bind(it) }
                ?: PartnerItemBinding.inflate(inflater, parent, false)

            binding.name.text = item.name
            binding.status.text = describeStatus(item)

            return binding.root
        }

        /**
         * Stopped is checked first, so an adapter with both isStopped and isStarted set reads
         * "Stopped"; one with neither flag set reads "Idle".
         */
        private fun describeStatus(item: PartnerAdapter): String {
            if (item.isStopped) {
                return "Stopped"
            }
            if (item.isStarted) {
                return "Started"
            }
            if (!item.isStarted) {
                return "Idle"
            }
            return "Unknown"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val listView = ListView(this).apply {
            adapter = PartnerStatusAdapter(this@AdaptersActivity)
            fitsSystemWindows = true
        }

        setContentView(listView)
    }
}

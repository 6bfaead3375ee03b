package com.syvonix.lib.applet.page.view.moremenu

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.dip

/** A row of menu items: each an icon above its title; a tap on an enabled item calls onClick. */
class MoreMenuAdapter(private val context: Context, private val onClick: (MoreMenuItem) -> Unit) :
    RecyclerView.Adapter<MoreMenuAdapter.ViewHolder>() {

    private var menuItems: List<MoreMenuItem> = emptyList()

    fun setMenuItems(menuItems: List<MoreMenuItem>) {
        this.menuItems = menuItems
        notifyDataSetChanged()
    }

    override fun getItemCount() = menuItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(context).apply {
        gravity = Gravity.CENTER
        compoundDrawablePadding = context.dip(4)
        setPadding(context.dip(10), 0, context.dip(10), 0)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = menuItems[position]
        holder.textView.text = item.title
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0)
        holder.textView.isEnabled = item.enable
        holder.textView.alpha = if (item.enable) 1f else 0.4f
        holder.textView.setOnClickListener { if (item.enable) onClick(item) }
    }

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}

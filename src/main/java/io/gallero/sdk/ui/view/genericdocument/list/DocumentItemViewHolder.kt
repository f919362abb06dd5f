/*
 * Sealed base that lets one adapter hold both field and section rows.
 */
package io.gallero.sdk.ui.view.genericdocument.list

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal sealed class DocumentItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

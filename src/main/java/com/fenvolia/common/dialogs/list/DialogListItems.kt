package com.fenvolia.common.dialogs.list

import listitems.IconListItem

/**
 * The entries of a list dialog, in the order shown.
 */
class DialogListItems : ArrayList<IconListItem>()

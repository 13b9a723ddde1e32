/*
 * Single callback that hands one untyped, nullable object to whatever handles the click.
 */
package com.ixvolix.client.interfaces

interface OnClick {

    fun onClick(obj: Any?)
}

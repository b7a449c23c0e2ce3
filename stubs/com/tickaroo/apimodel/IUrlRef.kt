// Stand-in for the API model library's URL ref, which can't be had here:
// just what the web screen reads, and the one class that its start creates.
package com.tickaroo.apimodel

import java.io.Serializable

interface IUrlRef {
    val url: String?
    val isAuthenticated: Boolean
}

data class UrlRef(override val url: String?, override val isAuthenticated: Boolean) : IUrlRef, Serializable

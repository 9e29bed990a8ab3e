/*
 * Empty interface with no members; CvsChatLibrary implements it.
 */
package com.obvitro.cvschat.interfaces

interface Launcher {
}

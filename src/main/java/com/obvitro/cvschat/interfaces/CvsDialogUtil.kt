/*
 * Empty interface that declares no members.
 */
package com.obvitro.cvschat.interfaces

interface CvsDialogUtil {
}

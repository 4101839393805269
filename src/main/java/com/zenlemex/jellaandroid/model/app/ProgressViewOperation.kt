/*
 * Two values telling a progress view to be shown or gone.
 */
package com.zenlemex.jellaandroid.model.app

enum class ProgressViewOperation
{
    show,
    gone
}

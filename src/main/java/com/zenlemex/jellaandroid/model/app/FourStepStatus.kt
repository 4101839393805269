/*
 * Four constants whose ordinals run from 0 to 3 in declaration order.
 */
package com.zenlemex.jellaandroid.model.app

enum class FourStepStatus(){
    obervation,
    understanding,
    imitation,
    verification
}

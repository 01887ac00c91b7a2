/*
 * Sets the contract for a view that hosts the payments wrapper: a FrameLayout that is also a
 * KlarnaComponent, exposing its category and the public payment view it wraps.
 */
package com.selviren.mobile.sdk.bridge

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView

/**
 * A view that hosts the payments wrapper: what the payment controller, its web view clients and
 * the analytics payloads read from it.
 */
abstract class PaymentViewAbstraction(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr), KlarnaComponent {

    /**
     * Read by the PaymentView analytics payload; a null category passes through as null.
     */
    abstract var category: String?

    abstract fun paymentView(): KlarnaPaymentView?
}

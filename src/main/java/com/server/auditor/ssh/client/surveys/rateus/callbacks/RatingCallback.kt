/*
 * Implementers must supply both outcomes; neither method takes arguments or returns a value.
 */
package com.server.auditor.ssh.client.surveys.rateus.callbacks

/**
 * What follows a high rating: close the rating sheet, or ask for a store review.
 */
interface RatingCallback {
    fun onDismiss()
    fun onAskReview()
}

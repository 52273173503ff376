/*
 * Memberless class, built at startup and held by the controller.
 */
package com.pribetra

class PribetraMainInteractor()

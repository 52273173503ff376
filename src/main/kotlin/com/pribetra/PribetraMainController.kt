/*
 * Handles view actions; onExit ends the JavaFX application through Platform.exit.
 */
package com.pribetra

import javafx.application.Platform

class PribetraMainController(val model: PribetraMainModel, val interactor: PribetraMainInteractor) {
    fun onExit() {
        Platform.exit()
    }

}

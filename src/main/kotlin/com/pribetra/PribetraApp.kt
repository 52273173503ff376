/*
 * Starts the JavaFX application: builds an in-memory demo test tree, wires model, interactor and
 * controller around it, and shows an 800 by 600 window whose content comes from
 * PribetraMainViewBuilder. The project must exist before the model, and the controller before the
 * view, because the view only receives the controller's onExit as its exit callback.
 */
package com.pribetra

import com.pribetra.units.PribetraFeature
import com.pribetra.units.PribetraProject
import com.pribetra.units.PribetraTest
import java.nio.file.Path
import javafx.application.Application
import javafx.scene.Scene
import javafx.stage.Stage

class PribetraApp : Application() {

    @Override
    override fun start(primaryStage: Stage) {
        val projectDirectory = Path.of("/home/demo-user/.pribetra/demo-tests")
        val project = createProject(projectDirectory)

        val model = PribetraMainModel(project)
        val interactor = PribetraMainInteractor()
        val controller = PribetraMainController(model, interactor)
        val rootNode = PribetraMainViewBuilder.buildView(
            model,
            controller::onExit
        )
        val scene = Scene(rootNode)
        primaryStage.scene = scene
        // Must follow the scene assignment above, since primaryStage.scene is null until a scene
        // is set.
        primaryStage.scene.stylesheets.add("config/appearance/base.css")
        primaryStage.title ="Pribetra"
        primaryStage.width = 800.0
        primaryStage.height = 600.0
        primaryStage.show()
    }

    private fun createProject(path: Path): PribetraProject {
        // Builds project, then learn by examples, then http, then two tests; each child receives
        // its parent in its constructor and must also be added to that parent with addTest,
        // because neither step does the other.
        val project = PribetraProject("demo-sample_application_tests", path, "root **feature** description")
        val learnByExamples = PribetraFeature(project,"learn by examples", "/learn by examples/", "This is a tutorial designed to guide through the main functionalities of Pribetra such as **Selenium, HTTP, Mock 3rd Party APIs**.")
        val http = PribetraFeature(learnByExamples, "http", "/demo-sample_application_tests/http/", "These tests are organized as a tutorial to show you how to test any REST APIs")
        http.addTest(PribetraTest(http, "01. HTTP Request and verify Response", "/demo-sample_application_tests/http/01_ HTTP Request and verify Response.test"))
        http.addTest(PribetraTest(http, "02. Extract variable from HTTP Response", "/demo-sample_application_tests/http/02_ Extract variable from HTTP Response.test"))
        learnByExamples.addTest(http)
        project.addTest(learnByExamples)
        return project
    }


}

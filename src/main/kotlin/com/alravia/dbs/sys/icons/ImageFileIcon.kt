/*
 * An Icon backed by an image path, where each createNode call loads the image through ImageFactory
 * and wraps it in a new ImageView carrying the CSS classes.
 */
package com.alravia.dbs.sys.icons

import javafx.scene.Node
import javafx.scene.image.Image
import javafx.scene.image.ImageView

data class ImageFileIcon(val path: String, val cssClasses: List<String> = emptyList()) : Icon {

   fun loadImage(): Image = ImageFactory.create(path)

   override fun createNode(): Node {
      val node = ImageView(loadImage())
      node.styleClass.addAll(cssClasses)
      return node
   }

   override fun withCssClassesAsIcon(list : List<String>) = withCssClasses(list)
   override fun withCssClassesAsIcon(vararg classes : String) = withCssClasses(*classes)
   /**
    * Returns a copy with the classes appended after the existing ones, leaving the receiver
    * unchanged and keeping duplicates.
    */
   fun withCssClasses(list : List<String>) = copy(cssClasses = cssClasses + list)
   fun withCssClasses(vararg classes : String) = copy(cssClasses = cssClasses + classes)

   override fun toString() = path
}

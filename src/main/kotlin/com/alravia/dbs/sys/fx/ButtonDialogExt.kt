package com.alravia.dbs.sys.fx

import javafx.stage.Window

/** A [DialogExt] whose content is a pane of action links or buttons over its closing buttons. */
abstract class ButtonDialogExt(owner: Window?) : DialogExt(owner)

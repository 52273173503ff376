package com.alravia.dbs.forms.fx.editors;

import com.alravia.dbs.forms.fx.designer.FxFormEditor;
import com.alravia.dbs.forms.model.actors.Actor;
import com.alravia.dbs.sys.fx.ButtonDialog$;

/**
 * The dialog that edits the settings of an actor of the form designer.
 */
public abstract class ActorEditor extends ButtonDialog$ {

    public final FxFormEditor formEditor;

    protected ActorEditor(FxFormEditor formEditor) {
        super(formEditor);
        this.formEditor = formEditor;
    }

    protected abstract Actor getActor();
}

package com.alravia.dbs.forms.play;

import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.forms.model.data.DataConsumer;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.model.data.Section;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

/**
 * Builds a panel section by section: the header once, the body once for each record of the
 * panel's data source (once when it has none), then the footer. While a body record is built,
 * record holds the panel's variables with the record's columns over them.
 */
public abstract class PanelDataConsumerImpl implements DataConsumer {

    public final PanelActor panel;
    public final PanelActor panelActor;
    protected final String path;
    protected final Envoy envoy;
    protected int pathCounter = 0;
    protected Record record;
    private final Record panelRecord;

    protected PanelDataConsumerImpl(Record record, PanelActor panelActor, String path, Envoy envoy) {
        this.record = record;
        this.panelRecord = record;
        this.panel = panelActor;
        this.panelActor = panelActor;
        this.path = path;
        this.envoy = envoy;
    }

    protected abstract void buildSection(Section section, Envoy envoy, boolean batchMode);

    public void load() {
        populate();
    }

    public void populate() {
        if (panelActor.hasSection(Section.header)) {
            buildSection(Section.header, envoy, false);
        }
        if (panelActor.hasDataSource()) {
            panelRecord.evaluateDataSource(panelActor, envoy, this);
        } else if (panelActor.hasSection(Section.body)) {
            buildSection(Section.body, envoy, false);
        }
        if (panelActor.hasSection(Section.footer)) {
            buildSection(Section.footer, envoy, false);
        }
    }

    @Override
    public void consumeRecord(Record row) {
        record = new Record();
        record.putAll(panelRecord);
        record.putAll(row);
        try {
            buildSection(Section.body, envoy, true);
        } finally {
            record = panelRecord;
        }
    }

    @Override
    public void consumerHasMoreRecords(String panelPath) {
    }

    @Override
    public void consumerDone() {
    }
}

package com.alravia.dbs.forms.model.data;

/**
 * Takes the records of a data source, one at a time.
 */
public interface DataConsumer {

    void consumeRecord(Record record);

    /** Called when the source stops before its last record, for the panel of that path. */
    void consumerHasMoreRecords(String panelPath);

    void consumerDone();
}

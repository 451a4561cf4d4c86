/*
 * Checks that a datasource document survives a JAXB read, a write and a second read. Attributes
 * land in otherAttributes, column-instance children come back as JAXBElements wrapping TableCalc,
 * and the connection element, which has no mapped field, is kept in any and written back out.
 */
package com.vallalor.formats.tds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.Marshaller;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

class DataSourceXmlTest {

    private static final String TDS = "<datasource inline=\"true\" version=\"18.1\">"
            + "<connection class=\"hyper\"><relation name=\"Extract\" table=\"[Extract].[Extract]\" type=\"table\"/></connection>"
            + "<column name=\"[Sales]\" datatype=\"real\"><calculation class=\"tableau\" formula=\"[Price]*[Qty]\"/></column>"
            + "<column-instance column=\"[Sales]\" name=\"[sum:Sales:qk]\"><table-calc ordering-type=\"Rows\"/></column-instance>"
            + "</datasource>";

    @Test
    void readsAndWritesADataSourceDocument() throws Exception {
        // The context the publishing service builds.
        JAXBContext context = JAXBContext.newInstance(DataSourceCT.class);

        // Reads the one-line document. Its column, column-instance and connection children each
        // fill a different list of DataSourceCT.
        DataSourceCT ds = read(context, TDS);
        assertEquals("18.1", ds.getOtherAttributes().get(new QName("version")));
        DataSourceCT.Column column = ds.getColumn().get(0);
        assertEquals("[Sales]", column.getOtherAttributes().get(new QName("name")));
        assertEquals("[Price]*[Qty]", column.getCalculation().get(0).getOtherAttributes().get(new QName("formula")));
        JAXBElement<?> tableCalc = ds.getColumnInstance().get(0).getContent().get(0);
        assertEquals("table-calc", tableCalc.getName().getLocalPart());
        assertTrue(tableCalc.getValue() instanceof DataSourceCT.ColumnInstance.TableCalc);

        Marshaller marshaller = context.createMarshaller();
        StringWriter out = new StringWriter();
        // Wrapping ds in the JAXBElement from ObjectFactory gives the marshaller the root element
        // name to write.
        marshaller.marshal(new ObjectFactory().createDatasource(ds), out);
        String written = out.toString();
        // These contains checks depend on the exact attribute order and on the self-closing form
        // the marshaller writes.
        assertTrue(written.contains("<table-calc ordering-type=\"Rows\"/>"), written);
        assertTrue(written.contains("<relation name=\"Extract\" table=\"[Extract].[Extract]\" type=\"table\"/>"), written);

        DataSourceCT again = read(context, written);
        // The second read must match the first: one column, and exactly one element, the
        // connection, in any.
        assertEquals(1, again.getColumn().size());
        assertEquals(1, again.getAny().size());
        assertEquals("Rows", ((DataSourceCT.ColumnInstance.TableCalc) again.getColumnInstance().get(0).getContent().get(0).getValue())
                .getOtherAttributes().get(new QName("ordering-type")));
    }

    /**
     * Unmarshalling with a declared type binds the root as DataSourceCT whatever its element name,
     * and getValue unwraps the JAXBElement.
     */
    private static DataSourceCT read(JAXBContext context, String xml) throws Exception {
        return context.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), DataSourceCT.class).getValue();
    }
}

/*
 * Command-line entry point that compiles its first argument as a scalar expression, using the
 * default function set and no type context. It then prints the compiled tree as formatted XML, the
 * fields it depends on, and its type. Localization is initialized before the functions are loaded.
 * The compiled tree is wrapped in a LogicalExpElt, because the JAXB context is built for that
 * class.
 */
package com.vallalor.expressions.lang.expressions;

import com.google.common.collect.ImmutableListMultimap;
import com.vallalor.expressions.aqlFormat.LogicalExpElt;
import com.vallalor.expressions.aqlFormat.ObjectFactory;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;
import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionError;
import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionIOException;
import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionPropertyError;
import com.vallalor.expressions.lang.expressions.api.types.ExpressionFunction;
import com.vallalor.expressions.lang.expressions.api.utils.FederatedFunctionLoader;
import com.vallalor.loom.common.MaestroLocalizationFactory;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.output.StringBuilderWriter;

public class Main {
    public static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();

    public static void main(String[] params) throws ExpressionIOException, ExpressionError, JAXBException {
        // With no argument it prints a hint and returns normally rather than failing.
        if (params.length < 1) {
            System.out.println("Needs to have an expression string");
            return;
        }
        String query = params[0];
        MaestroLocalizationFactory.initialize();
        ImmutableListMultimap<String, ExpressionFunction> availableFunctions = FederatedFunctionLoader.loadFunctions("default-functions");
        ExpressionCompiler compiler = new ExpressionCompiler(availableFunctions);
        List<ExpressionPropertyError> outErrors = new ArrayList<>();

        CompiledExpression compiledExpression = compiler.contextlessCompile(query, ExpressionType.Scalar, outErrors);

        LogicalExpElt logicalExpElt = OBJECT_FACTORY.createLogicalExpElt();
        logicalExpElt.setLogicalExp(compiledExpression);

        // The context is built from LogicalExpElt, which is why the compiled tree was wrapped
        // above.
        JAXBContext context = JAXBContext.newInstance(LogicalExpElt.class);
        Marshaller marshaller = context.createMarshaller();
        // Formatted output adds line breaks and indentation to the XML.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        StringBuilderWriter writer = new StringBuilderWriter();
        marshaller.marshal(logicalExpElt, writer);
        System.out.println(writer.toString());

        System.out.print("Depends on fields: ");
        // Names are printed separated by spaces, with a trailing space, and then a newline.
        for (String field : compiledExpression.getFieldDependencies()) {
            System.out.print(field);
            System.out.print(" ");
        }
        System.out.println();

        System.out.print("Type: ");
        // This uses print rather than println, so the output ends without a newline.
        System.out.print(compiledExpression.getType().prettyPrint());
    }
}

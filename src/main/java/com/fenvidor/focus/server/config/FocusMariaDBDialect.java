package com.fenvidor.focus.server.config;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.hibernate.boot.model.FunctionContributions;
import org.hibernate.dialect.MariaDBDialect;
import org.hibernate.engine.jdbc.dialect.spi.DialectResolutionInfo;
import org.hibernate.query.ReturnableType;
import org.hibernate.query.sqm.function.AbstractSqmSelfRenderingFunctionDescriptor;
import org.hibernate.query.sqm.produce.function.StandardArgumentsValidators;
import org.hibernate.query.sqm.produce.function.StandardFunctionReturnTypeResolvers;
import org.hibernate.sql.ast.SqlAstTranslator;
import org.hibernate.sql.ast.spi.SqlAppender;
import org.hibernate.sql.ast.tree.SqlAstNode;
import org.hibernate.sql.ast.tree.expression.Literal;
import org.hibernate.type.StandardBasicTypes;

/**
 * MariaDB (spring.jpa.database-platform), with TIMESTAMPDIFF as the activity criteria queries call
 * it, the unit given as a text: function("TIMESTAMPDIFF", Integer.class, literal("YEAR"), from, to).
 * Hibernate's own timestampdiff wants a temporal unit there and refuses the text; this one writes
 * the text as the unit keyword, TIMESTAMPDIFF(YEAR, from, to). HQL's date arithmetic, which relies
 * on Hibernate's function, is not used in this program.
 */
public class FocusMariaDBDialect extends MariaDBDialect {

	/**
	 * The only unit texts render lets through. Each is written into the SQL unquoted, so no other
	 * text may reach that position.
	 */
	private static final Set<String> UNITS = Set.of("MICROSECOND", "SECOND", "MINUTE", "HOUR", "DAY", "WEEK", "MONTH", "QUARTER", "YEAR");

	public FocusMariaDBDialect() {
	}

	/**
	 * Hibernate uses this constructor when it resolves the dialect from the connection's metadata.
	 */
	public FocusMariaDBDialect(DialectResolutionInfo info) {
		super(info);
	}

	@Override
	public void initializeFunctionRegistry(FunctionContributions functionContributions) {
		// super runs first. The registration below then replaces Hibernate's own timestampdiff
		// under the same name; in the other order Hibernate's would stay.
		super.initializeFunctionRegistry(functionContributions);
		functionContributions.getFunctionRegistry().register("timestampdiff", new AbstractSqmSelfRenderingFunctionDescriptor("timestampdiff",
				StandardArgumentsValidators.exactly(3), StandardFunctionReturnTypeResolvers.invariant(
						functionContributions.getTypeConfiguration().getBasicTypeRegistry().resolve(StandardBasicTypes.INTEGER)), null) {
			@Override
			public void render(SqlAppender sql, List<? extends SqlAstNode> arguments, ReturnableType<?> returnType, SqlAstTranslator<?> walker) {
				// Only a literal can give a unit; a parameter or column gives "" and is refused.
				// Locale.ROOT folds case the same in any default locale, so "year" renders as
				// YEAR.
				String unit = arguments.get(0) instanceof Literal literal ? String.valueOf(literal.getLiteralValue()).toUpperCase(Locale.ROOT) : "";
				if (!UNITS.contains(unit)) {
					throw new IllegalArgumentException("TIMESTAMPDIFF takes a unit such as 'YEAR' first, not " + arguments.get(0));
				}
				sql.appendSql("TIMESTAMPDIFF(" + unit + ",");
				// The two date arguments render as usual, so they stay bound parameters or column
				// references.
				arguments.get(1).accept(walker);
				sql.appendSql(",");
				arguments.get(2).accept(walker);
				sql.appendSql(")");
			}
		});
	}

}

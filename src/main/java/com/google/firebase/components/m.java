/*
 * Builds a map from each interface named by a list of component definitions to a provider made
 * from that definition and this instance. The constructor gathers one definition built around c,
 * then each registrar's components, then the extra definitions. It passes them through a_2$1.a,
 * freezes the result, registers every entry and then checks required dependencies, so lookups work
 * once construction ends.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class m extends i {
  private final o c;
  private final List<a_2<?>> a;

  /**
   * All interfaces of one definition share one provider object; when two definitions name the same
   * interface, put keeps the later one.
   */
  private final Map<Class<?>, q<?>> b = new HashMap<>();

  public m(
      Executor executor,
      Iterable<d_2> registrars,
      a_2<?>... additionalDefinitions) {
    c = new o(executor);

    List<a_2<?>> definitions = new ArrayList<>();
    definitions.add(
        a_2.a(
            c, o.class, com.google.firebase.b.d_2.class, com.google.firebase.b.c_2.class));
    for (d_2 registrar : registrars) {
      definitions.addAll(registrar.getComponents());
    }
    Collections.addAll(definitions, additionalDefinitions);
    a = Collections.unmodifiableList(a_2$1.a(definitions));

    for (a_2<?> definition : a) {
      a(definition);
    }

    // Runs only after every definition is registered, so a dependency on a definition later in the
    // list is still found.
    a();
  }

  // Fails when a required dependency has no registered provider.
  private void a() {
    for (a_2<?> definition : a) {
      for (e dependency : definition.b()) {
        if (dependency.b() && !b.containsKey(dependency.a())) {
          throw new h(
              String.format(
                  "Unsatisfied dependency for component %s: %s", definition, dependency.a()));
        }
      }
    }
  }

  // Registers one provider under every interface of the component.
  private <T> void a(a_2<T> definition) {
    q<T> provider =
        new q<>(definition.c(), new s(definition, this));
    for (Class<? super T> clazz : definition.a()) {
      b.put(clazz, provider);
    }
  }

  public final void a(boolean isDefaultApp) {
    for (a_2<?> componentDefinition : a) {
      if (componentDefinition.e()
          || (componentDefinition.f() && isDefaultApp)) {
        a(componentDefinition.a().iterator().next());
      }
    }
    c.a();
  }

  @SuppressWarnings("unchecked")
  @Override
  public final <T> com.google.firebase.c.a_2<T> b(Class<T> anInterface) {
    com.google.android.gms.common.internal.o.a(anInterface, "Null interface requested.");
    // HashMap.get returns null for an interface that no definition named.
    return (com.google.firebase.c.a_2<T>) b.get(anInterface);
  }
}

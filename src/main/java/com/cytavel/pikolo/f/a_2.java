/*
 * Declares three callbacks, each receiving one int value.
 */
package com.cytavel.pikolo.f;

public interface a_2 {

    void a(int value);

    void b(int value);

    void c(int value);
}

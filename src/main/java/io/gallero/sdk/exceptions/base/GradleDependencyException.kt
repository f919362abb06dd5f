/*
 * Base for unchecked exceptions whose message names a missing dependency and the io.gallero module
 * to add.
 */
package io.gallero.sdk.exceptions.base

abstract class GradleDependencyException(dependencyName: String, moduleName: String) : RuntimeException(
    "Can't get $dependencyName. Please, check that you added the dependency on io.gallero:$moduleName:VERSION into build.gradle file of the project"
)

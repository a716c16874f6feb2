// Stand-in for Forbidden Arcanus' Ritual: a Hephaestus Forge ritual, held in its data-pack registry.
package com.stal111.forbidden_arcanus.common.block.entity.forge.ritual;

public class Ritual {
}

/*
 * Supplies a new DefaultMechanism for every SaslContext passed to createMechanism.
 */
package com.evriza.capptain;

public final class MechanismFactory implements MechanismProvider
{
    public MechanismFactory()
    {
    }

    @Override
    public final Mechanism createMechanism(final SaslContext context)
    {
        return new DefaultMechanism(context);
    }
}
